/*
 * Unity host activity that keeps every behavior of AUnityPlayerActivity and overrides nothing.
 */
package com.torrono.hummingbirdsensor.unity;

public class WelcomeActivity extends AUnityPlayerActivity {
}
