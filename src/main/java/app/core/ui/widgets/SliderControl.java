package app.core.ui.widgets;

import javafx.scene.control.Slider;
import javafx.scene.layout.StackPane;

/**
 * A 0 to 100 slider in the pane's colours whose listener gets each new value.
 */
public final class SliderControl extends StackPane {

    /** Gets the slider's value and a second value (the same, for a single slider). */
    public interface ValueListener {
        void onValueChanged(double value, double secondValue);
    }

    private final Slider slider = new Slider(0, 100, 0);

    public SliderControl() {
        getChildren().add(slider);
    }

    public final void setOnValueChanged(ValueListener listener) {
        slider.valueProperty().addListener((observable, oldValue, newValue) ->
                listener.onValueChanged(newValue.doubleValue(), newValue.doubleValue()));
    }

    /** Track in the first colour, thumb in the second. */
    public final void setColors(String trackColor, String thumbColor) {
        slider.setStyle("-fx-control-inner-background: " + trackColor + "; -fx-base: " + thumbColor + ";");
    }

    public final void setValue(double value) {
        slider.setValue(value);
    }
}
