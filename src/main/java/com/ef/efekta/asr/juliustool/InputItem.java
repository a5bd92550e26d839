package com.ef.efekta.asr.juliustool;

public class InputItem {

    /**
     * category:0	inputString:single word
     * category:1	inputString:many words
     * <p>
     * e.g. [
     * {"category": "0", "inputString": "abandon"},
     * {"category": "1", "inputString": "abandon ability able"}
     * ]
     */

    private String category;
    /**
     * Gson fills these fields by name, so the JSON keys must be exactly category and inputString.
     */
    private String inputString;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getInputString() {
        return inputString;
    }

    public void setInputString(String inputString) {
        this.inputString = inputString;
    }

}
