package app.core.menu;

import app.core.data.ActionData;
import app.core.dynamictext.DynamicText;
import app.core.dynamictext.DynamicTextGroup;
import app.core.dynamictext.DynamicTextRegistry;
import app.core.options.Option;
import app.core.options.OptionListener;

import java.util.Arrays;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

/**
 * Menu of the texts that can be inserted: the event variables and the registered dynamic texts,
 * each an item whose choice is handed to the listener.
 */
public final class PopupMenu extends ContextMenu {

    private PopupMenu() {
    }

    /** The menu; withDynamicText adds the registered dynamic texts after the event variables. */
    public static PopupMenu create(OptionListener listener, boolean withDynamicText) {
        PopupMenu menu = new PopupMenu();
        for (String name : ActionData.VARIABLES) {
            menu.add(name, new Option("$" + name, "EVENT"), listener);
        }
        if (withDynamicText) {
            for (DynamicTextGroup group : DynamicTextRegistry.getInstance().getGroups()) {
                for (DynamicText text : group.getItems()) {
                    menu.add(text.getName(), new Option(text.getToken(), group.getName()), listener);
                }
            }
        }
        return menu;
    }

    private void add(String label, Option option, OptionListener listener) {
        MenuItem item = new MenuItem(label);
        item.setUserData(option);
        item.setOnAction(e -> listener.onClickedOption(option));
        getItems().add(item);
    }

    /** Shows only the items of the given categories, or, with only false, hides those. */
    public final void setCategoriesFilter(String[] categories, boolean only) {
        getItems().removeIf(item -> Arrays.asList(categories).contains(((Option) item.getUserData()).getCategory()) != only);
    }
}
