/*
 * Turns an XML program listing into ProgramDetail objects: each program element starts a new
 * object, known child tags fill its fields, and the closing tag adds it to the list. The stream
 * comes from the constructor and is read once with the parser inherited from XmlPaser. Unlike
 * ActorsPaser, any exception, including a non-numeric cid, makes the whole result null rather than
 * partial. The stream is closed in finally on every path.
 */
package com.evteren.phoneepg.paser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ProgramPaser extends XmlPaser {

    public ProgramPaser(InputStream result) {
        this.result = result;
    }

    @Override
    public ArrayList<ProgramDetail> getContent() {
        ProgramDetail pInfo = null;
        // Local, so each call builds a fresh list; it is created on START_DOCUMENT, the event
        // getEventType reports first after setInput.
        ArrayList<ProgramDetail> programs = null;
        try {
            parser.setInput(result, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    programs = new ArrayList<ProgramDetail>();
                    break;
                case XmlPullParser.START_TAG:
                    if ("program".equals(parser.getName())) {
                        pInfo = new ProgramDetail();
                    } else {
                        if (pInfo != null) {
                            // Holds the text of whichever child tag matched; tags with no matching
                            // name are passed over without reading their text.
                            String XmlNodeValue = "";
                            if ("pid".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPid(XmlNodeValue);
                            } else if ("pweekday".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPweekday(XmlNodeValue);
                            } else if ("date".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setDate(XmlNodeValue);
                            } else if ("lastupdate".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setLastupdate(XmlNodeValue);
                            } else if ("pstime".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPstime(XmlNodeValue);
                            } else if ("pftime".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPftime(XmlNodeValue);
                            } else if ("pn".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPn(XmlNodeValue);
                            } else if ("cname".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setCname(XmlNodeValue);
                            } else if ("cid".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                // cid is the only numeric field: a value such as "" or "12a"
                                // throws NumberFormatException, caught below, so the whole call
                                // returns null.
                                pInfo.setCid(Integer.parseInt(XmlNodeValue));
                            } else if ("epgid".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setEpgid(XmlNodeValue);
                            } else if ("ptype".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPtype(XmlNodeValue);
                            } else if ("precommend".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPrecommend(XmlNodeValue);
                            } else if ("pictype".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPictype(XmlNodeValue);
                            } else if ("picurl".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setPicurl(XmlNodeValue);
                            } else if ("spicrul".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setSpicurl(XmlNodeValue);
                            } else if ("fid".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setFid(XmlNodeValue);
                            } else if ("fid2".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setFid2(XmlNodeValue);
                            } else if ("js".equals(parser.getName())) {
                                XmlNodeValue = parser.nextText();
                                pInfo.setJs(XmlNodeValue);
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("program".equals(parser.getName())) {
                        if (pInfo != null) {
                            // Each program is added on its closing tag, so the list keeps document
                            // order.
                            programs.add(pInfo);
                        }
                    }
                    break;
                }

                // After nextText the parser sits on the child's END_TAG; next() moves on, so that
                // tag never reaches the END_TAG case.
                eventType = parser.next();
            }
        } catch (Exception ex) {
            // Any failure, whether parse, I/O or number format, discards the programs read so far,
            // so callers must handle null.
            return null;
        } finally {
            // The close error is swallowed so it cannot replace the list or null already chosen as
            // the result.
            try {
                if (result != null) {
                    result.close();
                }
            } catch (IOException e) {
            }
        }
        // A document with no program elements gives an empty list, not null.
        return programs;
    }
}
