/*
 * Locale-keyed URI deserializer that relies entirely on the shared locale lookup.
 */
package com.velrator.e2studio.installer.internal.config.gson;

import java.net.URI;

public class NlUriDeserializer extends AbstractNlDeserializer<URI> {

}
