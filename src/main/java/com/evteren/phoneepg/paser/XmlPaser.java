/*
 * Base for the parsers: each subclass stores result in its constructor, and getContent reads it
 * with the shared pull parser.
 */
package com.evteren.phoneepg.paser;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public abstract class XmlPaser {
	public XmlPullParser parser = Xml.newPullParser();
	public InputStream result;
	public abstract Object getContent();
}
