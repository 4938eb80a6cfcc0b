package app.core.states;

import java.util.List;

/**
 * The program's own states. OBS_SOURCE_VISIBILITY's id is a prefix: the state of one OBS source is
 * that prefix followed by the source's id.
 */
public final class BuiltInStates {

    public static final StateFunction CHOICE_STATE =
            new StateFunction("builtin_choice", "Choice", List.of("Option 1", "Option 2", "Option 3"));

    public static final StateFunction TOGGLE_STATE =
            new StateFunction("builtin_toggle", "Toggle", List.of("On", "Off"));

    public static final StateFunction SWITCH_STATE =
            new StateFunction("builtin_switch", "Switch", List.of("Left", "Right"));

    public static final StateFunction CONDITION_STATE =
            new StateFunction("builtin_condition", "Condition", List.of("True", "False"));

    public static final StateFunction OBS_SOURCE_VISIBILITY =
            new StateFunction("obs_source_visibility_", "OBS source visibility", List.of("Visible", "Hidden"));

    private BuiltInStates() {
    }

    /** Registers the four built-in states, each at its first value. */
    public static void register() {
        for (StateFunction function : List.of(CHOICE_STATE, TOGGLE_STATE, SWITCH_STATE, CONDITION_STATE)) {
            StateManager.getInstance().registerState(function, function.values.get(0));
        }
    }
}
