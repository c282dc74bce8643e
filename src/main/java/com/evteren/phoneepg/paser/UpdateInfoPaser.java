/*
 * Reads an update description from XML into one UpdateInfo, copying the text of the is_down,
 * valid, id, name, level, v_n and desc tags. The constructor stores the stream and getContent
 * reads it once with the inherited parser. Any exception yields null, and the stream is closed
 * afterwards.
 */
package com.evteren.phoneepg.paser;

import com.evteren.phoneepg.update.UpdateInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class UpdateInfoPaser extends XmlPaser{
	private UpdateInfo update;
	public UpdateInfoPaser(InputStream result) {
		this.result = result;
	}
	@Override
	public UpdateInfo getContent() {
		try {
			parser.setInput(result, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					update = new UpdateInfo();
					// no break: falls through to the start tag checks
				case XmlPullParser.START_TAG:
					// On the fallen-through START_DOCUMENT event getName() returns null, so no
					// branch matches there.
					if ("is_down".equals(parser.getName())) {
						update.setIsDown(parser.nextText());
					} else if ("valid".equals(parser.getName())) {
						update.setValid(parser.nextText());
					} else if ("id".equals(parser.getName())) {
						update.setId(parser.nextText());
					} else if ("name".equals(parser.getName())) {
						update.setName(parser.nextText());
					} else if ("level".equals(parser.getName())) {
						update.setLevel(parser.nextText());
					} else if ("v_n".equals(parser.getName())) {
						update.setVersionName(parser.nextText());
					} else if ("desc".equals(parser.getName())) {
						update.setDesc(parser.nextText());
					} 
					break;
				case XmlPullParser.END_TAG:
					if ("haier".equals(parser.getName())) {
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			// A failure discards the partly filled object; callers get null.
			return null;
		}finally{

			try {
				if(result!=null)result.close();
			} catch (IOException e) {
			}
		}
		return update;
	}
}
