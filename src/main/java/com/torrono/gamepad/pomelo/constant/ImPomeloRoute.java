/*
 * Pomelo routes written as server.handler.method: query the gate, enter through the connector,
 * then send chat requests.
 */
package com.torrono.gamepad.pomelo.constant;

/**
 * IM服务器路由
 */
public interface ImPomeloRoute {


    /*	IM服务器路由，由服务器端指定	*/
    String ROUTE_GATE_HANDLER = "gate.gateHandler.queryEntry";
    String ROUTE_CONNECTOR_HANDLER = "connector.connectorHandler.enter";
    String ROUTE_CHAT_HANDLER = "chat.chatHandler.request";
}
