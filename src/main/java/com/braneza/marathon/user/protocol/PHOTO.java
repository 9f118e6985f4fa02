package com.braneza.marathon.user.protocol;

/**
 * Image URLs, as in the event protocol.
 */
public class PHOTO extends com.braneza.marathon.protocol.PHOTO {
}
