/*
 * Carries a target, its target_owner and a list of Evaluate items. Each item pairs a target_type
 * and an evaluate_type with a float value.
 */
package cn.edu.pellazo.aicfe.goots.bean.body;

import java.io.Serializable;
import java.util.List;

public class EvaluateBody implements Serializable {
    private String target;
    private String target_owner;
    private List<Evaluate> items;

    /**
     * Evaluate has a constructor but no getters or setters. Classes outside EvaluateBody can read
     * its private fields only through reflection, for example a serializer.
     */
    public static class Evaluate implements Serializable {
        private String target_type;
        private String evaluate_type;
        private float value;

        public Evaluate(String target_type, String evaluate_type, float value) {
            this.target_type = target_type;
            this.evaluate_type = evaluate_type;
            this.value = value;
        }
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget_owner() {
        return target_owner;
    }

    public void setTarget_owner(String target_owner) {
        this.target_owner = target_owner;
    }

    public List<Evaluate> getItems() {
        return items;
    }

    public void setItems(List<Evaluate> items) {
        this.items = items;
    }
}
