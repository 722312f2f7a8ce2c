/*
 * Holds a URI paired with a long version number; the getters return the stored values and toString
 * prints them as [URI: u, Version: n].
 */
package com.ibm.athene.types;

import java.net.URI;

public final class URIAndVersion
{
	URI _uri;
	long _version;

	public URIAndVersion(URI uri, long version)
	{
		_uri = uri;
		_version = version;
	}

	public URI getURI()
	{
		return _uri;
	}

	public long getVersion()
	{
		return _version;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		// Calls toString on the URI, so an instance built with a null URI throws here.
		result.append("[URI: ").append(_uri.toString());
		result.append(", ");
		result.append("Version: ").append(_version).append("]");
		return result.toString();
	}
}
