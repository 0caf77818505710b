/*
 * Opens an XML file from the app's assets as a namespace-aware pull parser and returns the text of
 * the first element with a given name. getAssetsXmlByKey links the steps: getAssetsXml builds the
 * parser, parserJsonFromXml walks its events, and handleTag reads the text when a start tag
 * matches. Open and parse errors are logged and come back as null.
 */
package com.nd.smartcan.commons.util.helper;

import android.content.Context;

import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AssetXmlParserUtils {

    private static String TAG = "XmlParserUtils";

    private AssetXmlParserUtils(){

    }

    public static XmlPullParser getAssetsXml(Context context, String fileName){
        try {
            InputStream is = context.getAssets().open(fileName);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // The asset bytes are decoded as UTF-8, whatever encoding the file itself declares.
            parser.setInput(is, "UTF-8");
            return parser;
        } catch (XmlPullParserException e) {
            Logger.w(TAG, "解析文件失败1 fileName=" + fileName +" " + e.getMessage());
        } catch (IOException e) {
            Logger.w(TAG, "解析文件失败2 fileName=" + fileName +" " + e.getMessage());
        }
        return null;
    }

    /**
     * @param context
     * @param fileName assets文件或者assets子目录文件
     * @param nodeName 需要获取的节点值
     * @return
     */
    public static String getAssetsXmlByKey(Context context, String fileName, String nodeName){
        XmlPullParser parser = getAssetsXml(context, fileName);
        if (parser == null) {
            return null;
        }
        return parserJsonFromXml(parser, nodeName);
    }

    public static String handleTag(XmlPullParser parser, String tagName){
        String result = null;
        // The match is case-sensitive. With namespace awareness on, getName gives the local name
        // without a prefix.
        if (parser.getName().equals(tagName)) {
            try {
                // nextText reads the element's text and leaves the parser on its END_TAG. An empty
                // element yields "", so a match is not confused with null, which means no match.
                result = parser.nextText();
                if(result == null){
                    result = "";
                }
            } catch (XmlPullParserException e) {
                Logger.w(TAG,"" + e.getMessage());
                return null;
            } catch (IOException e) {
                Logger.w(TAG,"解析节点 " + tagName + " 获取内容失败" +e.getMessage());
                return null;
            }
        }
        return result;
    }

    public static String parserJsonFromXml(XmlPullParser parser, String tagName) {
        // -1 matches no case, so the first pass only advances the parser to its first event.
        int eventType = -1;
        String result = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    result = handleTag(parser, tagName);
                    if (result != null) {
                        return result;
                    }
                    break;
                case XmlPullParser.END_TAG:

                    if(result != null){
                        return result;
                    }

                    break;
                default:
                    break;
            }
            try {
                // A parse or read error ends the scan and returns the current result.
                eventType = parser.next();
            } catch (XmlPullParserException e) {
                Logger.w(TAG, "" + e.getMessage());
                return result;
            } catch (IOException e) {
                Logger.w(TAG, "" + e.getMessage());
                return result;
            }
        }
        // Reaching END_DOCUMENT without a match returns null.
        return result;
    }
}
