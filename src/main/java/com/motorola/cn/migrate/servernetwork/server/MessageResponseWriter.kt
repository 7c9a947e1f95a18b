/*
 * An empty class with no members; its instances are passed to onWebSocketMessage as the response
 * writer argument.
 */
package com.motorola.cn.migrate.servernetwork.server

class MessageResponseWriter
