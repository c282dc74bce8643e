/*
 * Pulls actor entries out of an XML stream: each starItem element becomes an Actor filled from its
 * starID, starName, starType and playerName children. The constructor stores the stream,
 * getContent reads it once with the parser inherited from XmlPaser, and the stream is closed
 * afterwards whether parsing worked or not. Parse and I/O errors are only printed, so the caller
 * receives whatever was collected.
 */
package com.evteren.phoneepg.paser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActorsPaser extends XmlPaser {

    /**
     * Created at START_DOCUMENT, so it stays null if setInput fails before any event is read.
     */
    ArrayList<Actor> actors = null;

    public ActorsPaser(InputStream result) {
        this.result = result;
    }

    @Override
    public ArrayList<Actor> getContent() {
        try {

            Actor actorInfo = null;
            try {
                // XmlPullParserException and IOException are printed, not rethrown; the method
                // then returns the actors gathered so far, possibly a partial list or null.
                parser.setInput(result, "UTF-8");

                int eventType = parser.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        actors = new ArrayList<Actor>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Child tags before the first starItem are ignored because actorInfo is
                        // still null.
                        if ("starItem".equals(parser.getName())) {
                            actorInfo = new Actor();
                        } else if (actorInfo != null) {
                            if ("starID".equals(parser.getName())) {
                                actorInfo.setStarID(parser.nextText());
                            } else if ("starName".equals(parser.getName())) {
                                actorInfo.setStarName(parser.nextText());
                            } else if ("starType".equals(parser.getName())) {
                                actorInfo.setStarType(parser.nextText());
                            } else if ("playerName".equals(parser.getName())) {
                                actorInfo.setPlayerName(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("starItem".equals(parser.getName())) {
                            if (actorInfo != null) {
                                // Each item is added on its closing tag, so the list keeps
                                // document order.
                                actors.add(actorInfo);
                            }
                        }
                        break;
                    }
                    // nextText leaves the parser on the child's END_TAG; next() moves past it, so
                    // that tag never reaches the END_TAG case.
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            // Closing in finally releases the stream even when a runtime exception, which is not
            // caught here, propagates to the caller.
            if (result != null) {
                try {
                    result.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return actors;
    }
}
