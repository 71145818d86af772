package org.pjsip.pjsua2;

/** Stand-in for pjsua2's Media: a media port of the conference bridge. */
public class Media {
}
