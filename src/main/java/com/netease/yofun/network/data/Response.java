package com.netease.yofun.network.data;

/**
 * Base type of parsed responses: a Request<Foo> parses the reply body into Foo, a subclass of this.
 */
public class Response {
}
