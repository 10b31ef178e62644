package com.brileno.royalpos.localnetwork;

/**
 * The LAN session the legacy captain server opens (LocalServer.setSession(GameSession.class)):
 * its class names the session that clients join.
 */
public class GameSession {
}
