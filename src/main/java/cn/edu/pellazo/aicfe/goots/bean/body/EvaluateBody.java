package cn.edu.pellazo.aicfe.goots.bean.body;

public class EvaluateBody {
}
