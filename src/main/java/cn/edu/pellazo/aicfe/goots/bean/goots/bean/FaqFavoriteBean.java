package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

public class FaqFavoriteBean {
}
