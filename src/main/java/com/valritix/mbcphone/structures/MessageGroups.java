/*
 * Stores notices in a flat list when they have no group. Otherwise it files them in a two-level
 * map, keyed first by group name and then by severity, and each list keeps notices in the order
 * add() received them. Notice carries text, severity and group, and parseSeverity turns a string
 * into a Severity.
 */
package com.valritix.mbcphone.structures;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageGroups implements Serializable {
    /**
     * Notices whose group is null or the empty string land here instead of in groups.
     */
    private List<Notice> messages =new ArrayList<Notice>();
    private Map<String, Map<Notice.Severity, List<Notice>>> groups =new HashMap<>();


    public void add(Notice message){
        if (TextUtils.isEmpty(message.getGroup())) {
            messages.add(message);
        }else{
            Map<Notice.Severity, List<Notice>> messages=null;
            if (groups.containsKey(message.getGroup())){
                messages=groups.get(message.getGroup());
            }else{
                messages=new HashMap<>();
            }

            List<Notice> notices=null;
            if (messages.containsKey(message.getSeverity())){
                notices=messages.get(message.getSeverity());
            }else{
                notices=new ArrayList<>();
            }
            notices.add(message);
            // Writing both back covers a map or list that was just created; for existing ones it
            // stores the same object again.
            messages.put(message.getSeverity(), notices);
            groups.put(message.getGroup(), messages);

        }
    }
    /**
     * The live map is returned, so caller changes and later add() calls share it.
     */
    public Map<String, Map<Notice.Severity, List<Notice>>> getGroups() {
        return groups;
    }




    /**
     *  Класс для хранения сообщений
     */
    public static class Notice implements Serializable {
        public enum Severity {
            WARN,
            ERROR;
        }
        private String text;
        private Severity severity;
        private String group = null;
        public Notice(String text, Severity severity, String group) {
            this.text = text;
            this.severity = severity;
            this.group = group;

        }
        public static Severity parseSeverity(String value){
            try{
                // Matching ignores case, so "warn" gives WARN; any failure, such as a null value
                // or another name, falls back to ERROR.
                return Severity.valueOf(value.toUpperCase());
            }catch (Exception e){}
            return Severity.ERROR;
        }

        public String getGroup() {
            return group;
        }

        public String getText() {
            return text;
        }

        public Severity getSeverity() {
            return severity;
        }
    }
}
