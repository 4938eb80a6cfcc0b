package app.core.options;

/**
 * Told which option was chosen.
 */
public interface OptionListener {

    void onClickedOption(Option option);
}
