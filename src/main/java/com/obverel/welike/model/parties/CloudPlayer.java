package com.obverel.welike.model.parties;

import java.io.Serializable;

/**
 * Result of the cloud player call; the app passes it on without reading its fields.
 */
public class CloudPlayer implements Serializable {
}
