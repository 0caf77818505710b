/*
 * Holds four String values, content, ip, result and speed, each null until set. Because speed is a
 * String rather than a number, any arithmetic on it requires the caller to parse it first, which
 * fails on non-numeric text.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class Detection implements Serializable {
    private String content;
    private String ip;
    private String result;
    private String speed;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
