/*
 * Plain holder for one country's roaming prices. Every value is a string kept as given for
 * display, so no sums or checks are done on them. It has no persistence or XML annotations. Each
 * field starts null and has one getter and one setter that store any value, null included.
 */
package com.syrivan.model;

/**
 * Roaming prices of one country, as display strings read from MtsPrices.properties.
 */
public class MtsPrice {

    private String russian;
    private String local;
    private String sms;
    private String gprs;
    /**
     * Odd names such as in1 and in2_10 are taken as they stand; each is just another display
     * string.
     */
    private String in1;
    private String in2_10;
    private String out1;
    private String out2;
    private String in11;

    public String getRussian() {
        return russian;
    }

    public void setRussian(String russian) {
        this.russian = russian;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getGprs() {
        return gprs;
    }

    public void setGprs(String gprs) {
        this.gprs = gprs;
    }

    public String getIn1() {
        return in1;
    }

    public void setIn1(String in1) {
        this.in1 = in1;
    }

    public String getIn2_10() {
        return in2_10;
    }

    public void setIn2_10(String in2_10) {
        this.in2_10 = in2_10;
    }

    public String getOut1() {
        return out1;
    }

    public void setOut1(String out1) {
        this.out1 = out1;
    }

    public String getOut2() {
        return out2;
    }

    public void setOut2(String out2) {
        this.out2 = out2;
    }

    public String getIn11() {
        return in11;
    }

    public void setIn11(String in11) {
        this.in11 = in11;
    }
}
