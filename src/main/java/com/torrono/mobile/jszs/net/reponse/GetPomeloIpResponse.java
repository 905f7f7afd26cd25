/*
 * Response type that adds no fields or methods to BaseResponse.
 */
package com.torrono.mobile.jszs.net.reponse;

public class GetPomeloIpResponse extends BaseResponse {
}
