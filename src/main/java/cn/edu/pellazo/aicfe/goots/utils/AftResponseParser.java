/*
 * Splits an HTML answer page into a head, a tail and a middle body, then files each body block
 * into a field of the bean by the first heading word it contains. parseResponse does the cutting
 * and hands each block to extractSection, which returns the block's inner text. The method returns
 * null when either html tag is missing, when there are too few div tags, or on any exception.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import cn.edu.pellazo.aicfe.goots.bean.AftResponseFormatBean;

public class AftResponseParser {

    public static AftResponseFormatBean parseResponse(String html) {
        try {
            // A null html throws here, and the catch below turns that into a null result.
            if (!html.contains("<html")||!html.contains("</html>")){
                return null;
            }
            AftResponseFormatBean aftResponseFormatBean = new AftResponseFormatBean();
            String[] split = html.split("<div");
            if (split.length>3) {
                // The head runs up to the third "<div". For example, "a<div b<div c<div d" splits
                // into [a, b, c, d], which gives the head "a<div b<div c".
                String head = split[0] + "<div" + split[1] + "<div" + split[2];
                aftResponseFormatBean.setHead(head);
                String[] endSplit = html.split("</div>");
                if (endSplit.length>3) {
                    // The tail is the text after the third "</div>" from the end. Because the page
                    // must contain "</html>", the last piece is never a dropped trailing empty
                    // string.
                    String end = endSplit[endSplit.length - 3] + "</div>" +
                            endSplit[endSplit.length - 2] + "</div>" +
                            endSplit[endSplit.length - 1];
                    aftResponseFormatBean.setEnd(end);

                    String contentTmp = html.substring(head.length());

                    // If the head and tail overlap, this throws StringIndexOutOfBoundsException,
                    // and the outer catch then returns null.
                    String content = contentTmp.substring(0, contentTmp.length() - end.length());
                    String[] contents = content.split("<div class=\"division_line\"></div>");

                    for (String s : contents) {
                        // Only the first matching word counts, so a block that holds both the
                        // first and second words sets only the problem. A later block with the
                        // same word overwrites the earlier one.
                        if (s.contains("题目")) {
                            aftResponseFormatBean.setProblem(extractSection(s));
                        } else if (s.contains("解析")) {
                            aftResponseFormatBean.setAnalysis(extractSection(s));
                        } else if (s.contains("答案")) {
                            aftResponseFormatBean.setSolution(extractSection(s));
                        } else if (s.contains("解答")) {
                            aftResponseFormatBean.setExplain(extractSection(s));
                        } else if (s.contains("知识点")) {
                            aftResponseFormatBean.setKnowledgePoint(extractSection(s));
                        }
                    }
                    return aftResponseFormatBean;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;


    }

    private static String extractSection(String section) {
        // The method takes the text after the first content clearfix div, or the whole section if
        // there is none, and cuts it at the first "</div>".
        String[] split = section.split("<div class=\"content clearfix\">");

        if (split.length>1){
            section=split[1];
        }
        String[] endSplit = section.split("</div>");
        // The length is 0 only when every piece is a dropped trailing empty, as for the section
        // "</div>" itself.
        if (endSplit.length>0) {
            return endSplit[0];
        }else {
            return "";
        }
    }
}
