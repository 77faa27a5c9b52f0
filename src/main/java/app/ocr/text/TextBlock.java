package app.ocr.text;

/**
 * One piece of recognized text as the app hands it on (TextResult); the recognizer's own blocks
 * are the vision TextBlock.
 */
public interface TextBlock {
    /**
     * The text of this block.
     */
    String getText();
}
