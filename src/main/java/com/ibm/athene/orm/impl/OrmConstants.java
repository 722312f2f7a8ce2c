/*
 * Holds two shared URI constants, obtained once at class load through AtheneStaticURICache, for
 * the internal instance version and checksum properties.
 */
package com.ibm.athene.orm.impl;

import com.ibm.athene.types.AtheneStaticURICache;

import java.net.URI;

public class OrmConstants {

	public static URI ATHENE_INSTANCE_VERSION = AtheneStaticURICache
			.getOrCreateUnsafe("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/atheneinternal#version");
	public static URI ATHENE_INSTANCE_CHECKSUM = AtheneStaticURICache
			.getOrCreateUnsafe("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/atheneinternal#checksum");
}
