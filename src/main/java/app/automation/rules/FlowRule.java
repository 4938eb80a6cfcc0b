/*
 * Holds one automation rule: an event action, an ordered list of flow actions, and per-rule
 * settings for enabling, a limit, a device button and a cooldown. fromJson and toJson convert
 * between the rule and a JSONObject, building each action through ActionFactory from its JSON text
 * and writing it back with the action's own toJson. The fire count and last-fire time live only in
 * memory. Callers record a fire with recordFire and separately stamp its time with setLastFired,
 * which isCoolingDown compares against the clock. collectNodes gathers FlowItems from the flow
 * list and then from the event, given either a Context or a Scope.
 */
package app.automation.rules;

import app.core.blocks.actions.ActionFactory;
import app.core.blocks.actions.AbstractAction;
import app.core.flow.FlowItem;
import app.tools.Browser;
import app.automation.scope.Scope;
import app.automation.runtime.context.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FlowRule {
    private int id;
    private String name;
    private ArrayList<AbstractAction> flow;
    private AbstractAction event;
    private boolean enabled;

    /** Limit, persisted under "kQ"; -1 by default. */
    private int limit;
    /** Number of times this rule has been fired (not persisted). */
    private int fireCount;

    /** Persisted under "cbe"; empty string by default. */
    private String deviceButton;

    /** Delay-after-fire: ms of dormancy after each fire. 0 = no cooldown. Persisted. */
    private long cooldown;
    /** Timestamp of last fire (session-only, not persisted). */
    private long lastFired;

    /**
     * Sets the defaults that fromJson relies on for absent keys; flow starts as an empty mutable
     * list so fromJson can append to it.
     */
    public FlowRule() {
        flow = new ArrayList<AbstractAction>();
        enabled = true;
        deviceButton =  "";
        limit = -1;
        fireCount = 0;
        cooldown  = 0L;
        lastFired = 0L;
    }

    public FlowRule(int id, String name, AbstractAction event, ArrayList<AbstractAction> flow) {
        // Runs the no-arg constructor first so enabled, limit, button and cooldown get their
        // defaults before these fields are set; the passed flow list is stored by reference, not
        // copied.
        this();
        this.id   = id;
        this.name = name;
        this.event = event;
        this.flow  = flow;
    }

    /**
     * Any missing key keeps the no-arg defaults: enabled, limit -1, empty device button, no cooldown.
     * fireCount and lastFired always start at 0.
     */
    public static FlowRule fromJson(JSONObject obj) {
        FlowRule rule = new FlowRule();
        if (obj.has("id"))    rule.id   = obj.getInt("id");
        if (obj.has("name"))  rule.name = obj.getString("name");

        if (obj.has("flow")) {
            JSONArray flowArray = obj.getJSONArray("flow");
            if (flowArray != null) {
                for (int i = 0; i < flowArray.length(); i++) {
                    // Each element must be a JSON object; it is turned back into text because
                    // ActionFactory.create takes a string, and actions are appended in array order
                    // so the saved order is kept.
                    AbstractAction action = ActionFactory.create(flowArray.getJSONObject(i).toString());
                    rule.flow.add(action);
                }
            }
        }

        if (obj.has("event"))      rule.event   = ActionFactory.create(obj.getJSONObject("event").toString());
        if (obj.has("isEnabled"))  rule.enabled = obj.getBoolean("isEnabled");
        if (obj.has("cbe"))  rule.deviceButton   = obj.getString("cbe");
        if (obj.has("cooldown")) rule.cooldown = obj.getLong("cooldown");
        if (obj.has("kQ"))    rule.limit = obj.getInt("kQ");

        return rule;
    }

    public final JSONObject toJson() {
        JSONObject ruleJson = new JSONObject();
        ruleJson.put("id",   id);
        ruleJson.put("name", name);
        // A null event leaves the "event" key out, which fromJson then reads as no event.
        if (event != null) ruleJson.put("event", event.toJson());
        ruleJson.put("isEnabled", enabled);

        JSONArray flowArray = new JSONArray();
        for (AbstractAction action : flow) {
            flowArray.put(action.toJson());
        }
        // Actions are serialized in list order, matching the order in which fromJson reads them
        // back.
        ruleJson.put("flow", flowArray);
        ruleJson.put("cbe", deviceButton);
        ruleJson.put("cooldown", cooldown);
        ruleJson.put("kQ",    limit);
        
        return ruleJson;
    }

    // ── Getters / Setters ────────────────────────────────────────────────────

    public final int getId()                                        { return id; }
    public final void setId(int id)                                 { this.id = id; }

    public final String getName()                                   { return name; }
    public final void setName(String name)                          { this.name = name; }

    /**
     * Returns the live list, so changes made by callers alter this rule's flow directly.
     */
    public final ArrayList<AbstractAction> getFlow()                { return flow; }
    public final void setFlow(ArrayList<AbstractAction> flow)       { this.flow = flow; }

    public final AbstractAction getEvent()                          { return event; }
    public final void setEvent(AbstractAction event)                { this.event = event; }

    public final int getLimit()                                     { return limit; }
    public final void setLimit(int limit)                           { this.limit = limit; }

    public final boolean isEnabled()                                { return enabled; }
    public final void setEnabled(boolean enabled)                   { this.enabled = enabled; }

    public final int getFireCount()                                 { return fireCount; }
    /**
     * Only increments the counter; it does not touch lastFired, so cooldown tracking needs a
     * separate setLastFired call.
     */
    public final void recordFire()                                  { fireCount++; }

    public final void setDeviceButton(String deviceButton) {
        this.deviceButton = deviceButton;
    }

    public final String getDeviceButton() { return deviceButton; }

    public final long getCooldown()                  { return cooldown; }
    public final void setCooldown(long ms)           { this.cooldown = ms; }
    public final void setLastFired(long t)           { lastFired = t; }
    /**
     * True while now is before lastFired plus cooldown: with lastFired 10000 and cooldown 500, a
     * check at 10300 gives true and one at 10500 gives false. With both left at 0 it is false for
     * any current time after the epoch.
     */
    public final boolean isCoolingDown() {
        return System.currentTimeMillis() < lastFired + cooldown;
    }

    @Override
    public final String toString() { return name; }

    public final ArrayList<FlowItem> collectNodes(Context ctx) {
        ArrayList<FlowItem> results = new ArrayList<FlowItem>();
        results.addAll(Browser.collect(ctx, flow, 3, name, -1, -1));
        ArrayList<AbstractAction> arr = new ArrayList<AbstractAction>();
        // The event is wrapped in a one-element list so the same collect call used for the flow
        // can walk it; flow items come first in the result.
        arr.add(event);
        results.addAll(Browser.collect(ctx, arr, 3, name, -1, -1));
        return results;
    }

    public final ArrayList<FlowItem> collectNodes(Scope scope) {
        ArrayList<FlowItem> results = new ArrayList<FlowItem>();
        results.addAll(Browser.collect(scope, flow, 3, name, -1, -1));
        ArrayList<AbstractAction> arr = new ArrayList<AbstractAction>();
        // Same order as the Context overload: flow nodes first, then the event's.
        arr.add(event);
        results.addAll(Browser.collect(scope, arr, 3, name, -1, -1));
        return results;
    }
}
