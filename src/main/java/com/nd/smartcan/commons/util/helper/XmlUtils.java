/*
 * Reads an XML file into a DOM and writes selected elements back out as markup text.
 * getMessageFormXml builds the parser, loads the file and starts parseElement at the root.
 * parseElement walks the tree recursively, and addMessage decides for each element whether its
 * tags, attributes, text and comments go into the shared StringBuilder.
 */
package com.nd.smartcan.commons.util.helper;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 说明：xml tool
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * 添加消息
     *
     * @param builder   构造器
     * @param msg       消息
     * @param isVisible 消息是否可见
     */
    private static void addMessage(StringBuilder builder, String msg, boolean isVisible) {
        if (isVisible) {
            builder.append(msg);
        }
    }

    /**
     * 检查指定节点是否存在
     *
     * @param elem     需要检查的节点
     * @param wantNode 将要检查的节点
     * @return true 找到；false 未找到
     */
    private static boolean isFind(Element elem, String wantNode) {
        // The match is on the exact node name and is case-sensitive; elem must not be null.
        return wantNode.equals(elem.getNodeName());
    }

    /**
     * 检查字符串是否为空
     *
     * @param xmlFileName 待检查的字符串
     * @return 如果为null或长度为0返回true;否则为false
     */
    private static boolean isEmpty(String xmlFileName) {
        return xmlFileName == null || xmlFileName.length() == 0;
    }

    /**
     * 解析 xml 文档
     *
     * @param elem      当前元素
     * @param builder   构造器
     * @param wantNode  将要保留的节点
     * @param findedPar 父节点是否为 wantNode
     * @param isAll     是否获取所有数据
     */
    private static void parseElement(Element elem, StringBuilder builder, String wantNode
            , boolean findedPar, boolean isAll) {
        // An element is written only if its own name is wantNode, or if isAll is set and its
        // direct parent is named wantNode.
        String elemName = elem.getNodeName(); //节点名

        NodeList nodeList = elem.getChildNodes();
        boolean isFind = isFind(elem, wantNode);
        // Example with wantNode "b" and isAll true for <a><b><c><d/></c></b></a>: a is skipped, b
        // and c are written, and d is skipped because its parent c is not named "b".
        boolean isVisible = isFind || (findedPar && isAll);
        addMessage(builder, "<" + elemName, isVisible); //节点开始 (若父节点或当前节点不是wantNode则不显示)
        NamedNodeMap attrs = elem.getAttributes(); //节点属性
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attrValue = (Attr) attrs.item(i);
                addMessage(builder, " " + attrValue.getName() + "=\"" + attrValue.getValue() + "\"", isVisible); //属性 (若父节点或当前节点不是wantNode则不显示)
            }
        }
        addMessage(builder, ">", isVisible);

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node next = nodeList.item(i);
            int type = next.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                // Children receive this element's own match result, not its visibility, so with
                // isAll the output reaches only one level below each matching element.
                parseElement((Element) next, builder, wantNode, isFind, isAll); //递归获取元素
            } else if (type == Node.TEXT_NODE) {
                // Text is written as is, with no escaping, and only when this element is visible.
                addMessage(builder, next.getNodeValue(), isVisible); //节点数据值 (若父节点或当前节点不是wantNode则不显示)
            } else if (type == Node.COMMENT_NODE) {
                addMessage(builder, "<!--", isVisible); //注释 (若父节点或当前节点不是wantNode则不显示)
                Comment comment = (Comment) next;
                addMessage(builder, comment.getData(), isVisible); //注释字符串 (若父节点或当前节点不是wantNode则不显示)
                addMessage(builder, "-->", isVisible);
            }
        }
        // A newline follows the closing tag only when the element matched and has no child nodes
        // at all.
        addMessage(builder, "</" + elemName + ">" + (isFind && nodeList.getLength() <= 0 ? "\n" : ""), isVisible); //节点结束 (若父节点或当前节点不是wantNode则不显示)
    }

    /**
     * 获取xml中字符串
     *
     * @param xmlFileName xml文档全路径
     * @param wantNode    节点名称
     * @param isAll       获取所有
     * @return 节点字符串
     * @throws Exception 异常
     */
    public static String getMessageFormXml(String xmlFileName, String wantNode, boolean isAll) throws Exception {
        // Rejects a null or empty path or node name before any file access.
        if (isEmpty(xmlFileName) || isEmpty(wantNode)) {
            throw new IllegalArgumentException("参数 fileName 和 wantNodeName 不能为空");
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Secure processing limits how much work the parser will do on a large or deeply nested
        // document.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature(joinHttpStr(false, "apache.org", "/xml", "/features", "/disallow-doctype-decl"), true);
        DocumentBuilder xmlBuilder = factory.newDocumentBuilder();
        Document document = xmlBuilder.parse(new File(xmlFileName));
        if (document == null) {
            throw new IllegalArgumentException("参数 fileName 不是xml文件或者该文件不存在");
        }

        Element root = document.getDocumentElement();
        StringBuilder builder = new StringBuilder();
        // Parsing starts at the root with no matched parent, so the root is written only when it
        // is itself named wantNode.
        XmlUtils.parseElement(root, builder, wantNode, false, isAll);
        // Trimming removes the newline left after the last empty matching element.
        return builder.toString().trim();
    }

    /**
     * Verity获取http(s)拼接
     *
     * @param isHttps 是否是https
     * @param urls    url片断
     * @return 表示HTTP URI的String
     */
    public static String joinHttpStr(boolean isHttps, String... urls) {
        // A null or empty list returns an empty string, with no scheme at all.
        if (urls == null || urls.length == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        // The scheme is appended one letter at a time, and then "s" is added only when isHttps is
        // true.
        buffer.append("h");
        buffer.append("t");
        buffer.append("t");
        buffer.append("p");
        if (isHttps) {
            buffer.append("s");
        }
        buffer.append("://");

        for (String str : urls) {
            buffer.append(str);
        }
        return buffer.toString();
    }
}
