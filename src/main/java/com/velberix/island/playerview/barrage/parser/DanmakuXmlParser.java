/*
 * Turns an XML danmaku source into a Danmakus collection by streaming it through a SAX reader.
 * parse wraps the data source in an InputSource, and the inner DanmakuSaxHandler builds one item
 * per "d" element: startElement reads time, type and color from the comma-separated "p" attribute,
 * characters fills the text, and endElement adds the finished item to the collection. The handler
 * reads the outer parser's context, timer and textSize, so setTextSize only affects parses started
 * after it. Numeric fields that fail to parse fall back to zero instead of aborting.
 */
package com.velberix.island.playerview.barrage.parser;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xiaomi.bn.utils.coreutils.ScreenUtils;

import java.io.IOException;
import java.util.Locale;

import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource;
import master.flame.danmaku.danmaku.util.DanmakuUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class DanmakuXmlParser extends BaseDanmakuParser {
    public static ChangeQuickRedirect changeQuickRedirect;
    protected float scaleX;
    protected float scaleY;
    /**
     * Text size in sp for new items, converted to pixels in startElement; defaults to 16.
     */
    private float textSize = 16f;

    static {
        AppMethodBeat.i(14947);
        // XMLReaderFactory reads this system property to choose its SAX driver, so it is set once
        // when the class loads, before any parse call creates a reader.
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
        AppMethodBeat.o(14947);
    }

    /**
     * Returns what parse returns, typed as IDanmakus; it has no patch check of its own, though
     * parse still runs one.
     */
    public IDanmakus b() {
        AppMethodBeat.i(14943);
        Danmakus parse = parse();
        AppMethodBeat.o(14943);
        return parse;
    }

    @Override
    public Danmakus parse() {
        AppMethodBeat.i(14938);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2681, new Class[0], Danmakus.class);
        if (proxy.isSupported) {
            Danmakus fVar = (Danmakus) proxy.result;
            AppMethodBeat.o(14938);
            return fVar;
        } else if (mDataSource != null) {
            try {
                XMLReader xr = XMLReaderFactory.createXMLReader();
                try {
                    // External general and parameter entities are switched off so the reader does
                    // not fetch entities the XML references.
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXNotRecognizedException | SAXNotSupportedException ignored) {
                    // the driver may not know these features; it then resolves no external entities anyway
                }
                DanmakuSaxHandler handler = new DanmakuSaxHandler();
                xr.setContentHandler(handler);
                // The data source is cast to AndroidFileSource, so another source type fails here
                // with a ClassCastException; the handler's callbacks fill its collection during
                // this call.
                xr.parse(new InputSource(((AndroidFileSource) mDataSource).data()));
                Danmakus result = handler.getResult();
                AppMethodBeat.o(14938);
                return result;
            } catch (SAXException | IOException e) {
                // Parse and read failures are only printed, then control falls through to the null
                // return, so callers get null rather than the items read so far.
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(14938);
        return null;
    }

    private float parseFloat(String numberStr) {
        float f;
        AppMethodBeat.i(14939);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{numberStr}, this, changeQuickRedirect, false, 2683, new Class[]{String.class}, Float.TYPE);
        if (proxy.isSupported) {
            float floatValue = (Float) proxy.result;
            AppMethodBeat.o(14939);
            return floatValue;
        }
        try {
            f = Float.parseFloat(numberStr);
        } catch (NumberFormatException e) {
            // Text that is not a number becomes 0 rather than ending the parse, e.g. "abc" gives
            // 0.0.
            f = 0.0f;
        }
        AppMethodBeat.o(14939);
        return f;
    }

    private int parseInt(String numberStr) {
        int i;
        AppMethodBeat.i(14940);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{numberStr}, this, changeQuickRedirect, false, 2684, new Class[]{String.class}, Integer.TYPE);
        if (proxy.isSupported) {
            int intValue = (Integer) proxy.result;
            AppMethodBeat.o(14940);
            return intValue;
        }
        try {
            i = Integer.parseInt(numberStr);
        } catch (NumberFormatException e) {
            i = 0;
        }
        AppMethodBeat.o(14940);
        return i;
    }

    private long parseLong(String numberStr) {
        long j;
        AppMethodBeat.i(14941);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{numberStr}, this, changeQuickRedirect, false, 2685, new Class[]{String.class}, Long.TYPE);
        if (proxy.isSupported) {
            long longValue = (Long) proxy.result;
            AppMethodBeat.o(14941);
            return longValue;
        }
        try {
            // Long accepts values above Integer.MAX_VALUE such as 4294967295, which the color step
            // then narrows to int.
            j = Long.parseLong(numberStr);
        } catch (NumberFormatException e) {
            j = 0;
        }
        AppMethodBeat.o(14941);
        return j;
    }

    @Override
    public BaseDanmakuParser setDisplayer(IDisplayer statics) {
        AppMethodBeat.i(14942);
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{statics}, this, changeQuickRedirect, false, 2686, new Class[]{IDisplayer.class}, BaseDanmakuParser.class);
        if (proxy.isSupported) {
            BaseDanmakuParser parser = (BaseDanmakuParser) proxy.result;
            AppMethodBeat.o(14942);
            return parser;
        }
        // The scale ratios below are computed after the superclass call so they use the display
        // width and height it records.
        super.setDisplayer(statics);
        // For example, a 1364 by 876 display gives scaleX 1364 / 682 = 2.0 and scaleY 876 / 438 =
        // 2.0.
        this.scaleX = mDispWidth / 682.0f;
        this.scaleY = mDispHeight / 438.0f;
        AppMethodBeat.o(14942);
        return this;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public class DanmakuSaxHandler extends DefaultHandler {
        public static ChangeQuickRedirect changeQuickRedirect;
        public boolean finished = false;
        public Danmakus danmakus;
        /**
         * Item being built between a "d" start tag and its end tag; null outside one.
         */
        public BaseDanmaku currentItem = null;
        /**
         * Counts characters callbacks across the whole document; its current value is stamped on
         * the item as its index.
         */
        public int charIndex = 0;

        public Danmakus getResult() {
            return this.danmakus;
        }

        @Override
        public void startDocument() throws SAXException {
            AppMethodBeat.i(14948);
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2687, new Class[0], Void.TYPE).isSupported) {
                AppMethodBeat.o(14948);
                return;
            }
            // A new collection per document, ordered by the context's base comparator.
            this.danmakus = new Danmakus(0, false, DanmakuXmlParser.this.mContext.getBaseComparator());
            AppMethodBeat.o(14948);
        }

        @Override
        public void endDocument() throws SAXException {
            this.finished = true;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            BaseDanmaku createDanmaku;
            AppMethodBeat.i(14949);
            if (PatchProxy.proxy(new Object[]{uri, localName, qName, attributes}, this, changeQuickRedirect, false, 2688, new Class[]{String.class, String.class, String.class, Attributes.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(14949);
                return;
            }
            // A reader that leaves localName empty still gets its element matched through qName.
            String name = localName.length() == 0 ? qName : localName;
            // Matching ignores case and surrounding spaces, so "D" also starts an item.
            if (name.toLowerCase(Locale.getDefault()).trim().equals("d")) {
                String p = attributes.getValue("p");
                // A missing p attribute becomes an empty array, which the length check then skips.
                String[] values = p == null ? new String[0] : p.split(",");
                // At least four fields are needed; field 0 is seconds, so "12.5" becomes 12500 ms,
                // truncated toward zero by the long cast.
                if (values.length > 3) {
                    long time = (long) (DanmakuXmlParser.this.parseFloat(values[0]) * 1000.0f);
                    int type = DanmakuXmlParser.this.parseInt(values[1]);
                    // force full alpha on the parsed color
                    int color = (int) (0xffffffffff000000L | DanmakuXmlParser.this.parseLong(values[3]));
                    // If the factory returns null, currentItem stays null and characters and
                    // endElement ignore this element's text.
                    this.currentItem = DanmakuXmlParser.this.mContext.mDanmakuFactory.createDanmaku(type, DanmakuXmlParser.this.mContext);
                    if (!(this.currentItem == null || (createDanmaku = this.currentItem) == null)) {
                        createDanmaku.setTime(time);
                        // The size is converted per item when it is created, so changing textSize
                        // later does not alter items already built.
                        createDanmaku.textSize = ScreenUtils.sp2px(DanmakuXmlParser.this.textSize);
                        createDanmaku.textColor = color;
                        createDanmaku.textShadowColor = 0xFF000000;
                    }
                }
            }
            AppMethodBeat.o(14949);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            AppMethodBeat.i(14950);
            if (PatchProxy.proxy(new Object[]{uri, localName, qName}, this, changeQuickRedirect, false, 2689, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
                AppMethodBeat.o(14950);
                return;
            }
            // An item is kept only when it has text, a non-null duration and the closing tag is
            // "d"; once it has text, currentItem is cleared either way, so the next element's text
            // cannot land on it.
            if (!(this.currentItem == null || this.currentItem.text == null)) {
                if (!(this.currentItem.duration == null || !(localName.length() == 0 ? qName : localName).equalsIgnoreCase("d"))) {
                    // Timer and global flag values are attached just before the item joins the
                    // list.
                    this.currentItem.setTimer(DanmakuXmlParser.this.mTimer);
                    this.currentItem.flags = DanmakuXmlParser.this.mContext.mGlobalFlagValues;
                    // Adding inside the collection's synchronizer lock serializes this insert with
                    // any other code locking the same object.
                    synchronized (this.danmakus.obtainSynchronizer()) {
                        this.danmakus.addItem(this.currentItem);
                    }
                }
                this.currentItem = null;
            }
            AppMethodBeat.o(14950);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            AppMethodBeat.i(14951);
            if (PatchProxy.proxy(new Object[]{ch, new Integer(start), new Integer(length)}, this, changeQuickRedirect, false, 2690, new Class[]{char[].class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                AppMethodBeat.o(14951);
                return;
            }
            // Text outside a "d" element, such as whitespace between tags, arrives with
            // currentItem null and is ignored.
            if (this.currentItem != null) {
                DanmakuUtils.fillText(this.currentItem, unescapeXml(new String(ch, start, length)));
                // SAX may split one text node over several calls; each call bumps charIndex, so
                // the first call stamps 0 and indices count calls, not items.
                this.currentItem.index = this.charIndex;
                this.charIndex++;
            }
            AppMethodBeat.o(14951);
        }


        private String unescapeXml(String text) {

            AppMethodBeat.i(14952);
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 2691, new Class[]{String.class}, String.class);
            if (proxy.isSupported) {
                String str = (String) proxy.result;
                AppMethodBeat.o(14952);
                return str;
            }
            // The parser has already resolved the standard entities once. This step decodes text
            // that was escaped twice: "&amp;lt;" in the XML arrives as "&lt;" and becomes "<".
            if (text.contains("&amp;")) {
                text = text.replace("&amp;", "&");
            }
            if (text.contains("&quot;")) {
                text = text.replace("&quot;", "\"");
            }
            if (text.contains("&gt;")) {
                text = text.replace("&gt;", ">");
            }
            if (text.contains("&lt;")) {
                text = text.replace("&lt;", "<");
            }
            AppMethodBeat.o(14952);
            return text;
        }
    }
}
