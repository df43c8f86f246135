/*
 * Holds per-name task intervals that load from and save to a JSON object whose "tasks" array lists
 * name and interval pairs. fromJson builds a set through parseTasks and TaskItem.fromJson, and
 * toString writes the same shape back, so a set can round-trip through storage. Lookups fall back
 * to 0 for unknown names, and setInterval adds or updates an entry in place.
 */
package com.torbedor.iReader.app;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务执行间隔配置
 */

public class TaskSet {
    /**
     * Keyed by task name, so a later entry with the same name replaces an earlier one.
     */
    Map<String, TaskItem> tasks;

    public TaskSet() {
        tasks = new ArrayMap<>();
    }

    private TaskSet(ArrayMap<String, TaskItem> tasks) {
        this.tasks = tasks;
    }

    /**
     * Returns null rather than an empty set when json is null or empty; callers must check before
     * use.
     */
    public static TaskSet fromJson(String json) {
        TaskSet taskSet = null;
        if (!TextUtils.isEmpty(json)) {
            ArrayMap<String, TaskItem> taskItems = parseTasks(json);
            taskSet = new TaskSet(taskItems);
        }
        return taskSet;
    }

    /**
     * Any parsing error, including a missing "tasks" array, is swallowed and returns whatever was
     * collected so far. Example: entries a/60 and b/0 yield only a, since b fails the interval
     * check.
     */
    private static ArrayMap<String, TaskItem> parseTasks(String json) {
        ArrayMap<String, TaskItem> taskItems = new ArrayMap<>();
        if (TextUtils.isEmpty(json)) return taskItems;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray item_task = jsonObject.getJSONArray("tasks");
            if (item_task == null || item_task.length() < 1) return taskItems;
            for (int i = 0; i < item_task.length(); i++) {
                TaskItem task = TaskItem.fromJson(item_task.optJSONObject(i));
                if (task != null) taskItems.put(task.name, task);
            }
        } catch (Exception ignored) {
        }
        return taskItems;

    }


    static class TaskItem {
        private String name;
        private int interval;

        private TaskItem(String name, int interval) {
            this.name = name;
            this.interval = interval;
        }

        public String getName() {
            return name;
        }

        public int getInterval() {
            return interval;
        }

        /**
         * A missing name or interval reads as empty or 0 through optString/optInt, so the entry is
         * rejected and null is returned.
         */
        public static TaskItem fromJson(JSONObject jsonObject) {
            String name = jsonObject.optString("name");
            int interval = jsonObject.optInt("interval");
            TaskItem taskItem = null;
            if (!TextUtils.isEmpty(name) && interval > 0) {
                taskItem = new TaskItem(name, interval);
            }
            return taskItem;
        }

        private JSONObject toJson() {
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("name", name);
                obj.put("interval", interval);
            } catch (Exception e) {
            }
            return obj;
        }
    }

    public boolean hasTask(String name) {
        return tasks.containsKey(name);
    }

    public int getInterval(String name) {
        TaskItem item = tasks.get(name);
        return item == null ? 0 : item.interval;
    }

    /**
     * Accepts any interval, including 0 or negative, but such entries are dropped again when
     * toString output is parsed by fromJson.
     */
    public void setInterval(String name, int interval) {
        TaskItem item = tasks.get(name);
        if (item == null) {
            tasks.put(name, new TaskItem(name, interval));
        } else {
            item.interval = interval;
        }
    }

    @Override
    public String toString() {
        JSONObject obj = null;
        try {
            JSONArray item_task = new JSONArray();
            for (TaskItem task : tasks.values()) {
                if (task == null) continue;
                JSONObject o = task.toJson();
                if (o == null) continue;
                item_task.put(o);
            }
            obj = new JSONObject();
            obj.put("tasks", item_task);
        } catch (Exception e) {
        }
        return obj == null ? null : obj.toString();
    }
}
