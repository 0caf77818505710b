package cn.edu.pellazo.aicfe.goots.bean.goots;

public class SpecialBean {
}
