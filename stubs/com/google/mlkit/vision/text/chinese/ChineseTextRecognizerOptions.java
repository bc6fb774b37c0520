// Stand-in for ML Kit's Chinese text recognizer options: the stand-in recognizer reads Chinese
// and Latin script (tesseract languages chi_sim+eng).
package com.google.mlkit.vision.text.chinese;

public class ChineseTextRecognizerOptions {
    private ChineseTextRecognizerOptions() {
    }

    public String getLanguages() {
        return "chi_sim+eng";
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
