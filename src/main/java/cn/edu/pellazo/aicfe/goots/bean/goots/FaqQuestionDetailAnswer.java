/*
 * Pairs one answer object with a type key and with the full and two-line display labels derived
 * from that key. The constructor assigns type first and only then calls the no-argument lookups,
 * which read that field, so name and shortName are fixed at construction. A later setType leaves
 * them describing the old type. nextType is never set by the constructor and stays null until
 * setNextType is called.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class FaqQuestionDetailAnswer implements Serializable {

    private String type,name,shortName,nextType;
    private AcceptedAnswer answer;

    /**
     * type must not be null, because both lookups switch on it and a switch on a null String
     * throws NullPointerException.
     */
    public FaqQuestionDetailAnswer(String type,AcceptedAnswer answer){
        this.type = type;
        this.name = getNameByType();
        this.shortName = getShortNameByType();
        this.answer = answer;
    }

    public AcceptedAnswer getAnswer() {
        return answer;
    }

    public String getName() {
        return name;
    }

    public String getNextType() {
        return nextType;
    }

    public String getShortName() {
        return shortName;
    }

    public String getType() {
        return type;
    }

    public void setAnswer(AcceptedAnswer answer) {
        this.answer = answer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextType(String nextType) {
        this.nextType = nextType;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setType(String type) {
        this.type = type;
    }

    //获取类型名称
    public String getNameByType(){
        return getNameByType(type);
    }

    //获取类型名称
    public String getNameByType(String type){
        // The AnswerType values can serve as case labels because interface fields are implicitly
        // static final constants; any other string, including the empty string, falls through to
        // the empty result.
        switch (type){
            case AnswerType.TYPE_BASIC_INFORMATION:
                return "基础信息";
            case AnswerType.TYPE_KNOWLEDGE_CONCEPT:
                return "知识点概念梳理";
            case AnswerType.TYPE_SOLUTION_IDEA:
                return "解题思路和步骤";
            case AnswerType.TYPE_INSPIRATIONAL_TIPS:
                return "启发性提示";
            case AnswerType.TYPE_RECOMMEND_RESOURCE:
                return "推荐资源";
        }
        return "";
    }

    //获取短类型名称
    public String getShortNameByType(){
        return getShortNameByType(type);
    }

    //获取短类型名称
    public String getShortNameByType(String type){
        // The short labels carry an embedded newline to split them over two lines, e.g.
        // TYPE_SOLUTION_IDEA gives the full name 解题思路和步骤 and the short form 解题, then 思路, on the
        // next line.
        switch (type){
            case AnswerType.TYPE_BASIC_INFORMATION:
                return "基础\n信息";
            case AnswerType.TYPE_KNOWLEDGE_CONCEPT:
                return "知识点\n概念";
            case AnswerType.TYPE_SOLUTION_IDEA:
                return "解题\n思路";
            case AnswerType.TYPE_INSPIRATIONAL_TIPS:
                return "启发性\n提示";
            case AnswerType.TYPE_RECOMMEND_RESOURCE:
                return "推荐\n资源";
        }
        return "";
    }

    //答复类型
    public interface AnswerType{
        //基础信息
        String TYPE_BASIC_INFORMATION="TYPE_BASIC_INFORMATION";
        // 知识点概念梳理
        String TYPE_KNOWLEDGE_CONCEPT="TYPE_KNOWLEDGE_CONCEPT";
        // 解题思路和步骤
        String TYPE_SOLUTION_IDEA="TYPE_SOLUTION_IDEA";
        // 启发性提示
        String TYPE_INSPIRATIONAL_TIPS="TYPE_INSPIRATIONAL_TIPS";
        // 推荐资源
        String TYPE_RECOMMEND_RESOURCE="TYPE_RECOMMEND_RESOURCE";
    }
}
