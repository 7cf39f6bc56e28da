/*
 * Describes an enum parameter, inheriting all primitive-parameter parsing, defaults and JSON
 * output unchanged.
 */
package com.netty.web.server.domain;

public class EnumParamInfo extends PrimitiveParamInfo {
}
