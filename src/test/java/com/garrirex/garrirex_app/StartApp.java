package com.garrirex.garrirex_app;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): launches MainActivity under Robolectric, its host here, and
 * plays Dart's side: sends each call of the file named by -Dcalls (one a line: channel, method,
 * JSON arguments) and prints each reply and each call the app makes to Dart. Not part of the test
 * run (pom.xml leaves it out unless -Dtest names it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = Reply.dart(activity);
        System.out.println("MainActivity started; channels: " + dart.handlers.keySet());
        int seen = printSent(dart, 0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.example.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            String channel = parts[0].contains("/") || parts[0].equals("ua_client_hints") ? parts[0] : Reply.PREFIX + parts[0];
            Object arguments = parts.length > 2 ? toJava(new JSONTokener(parts[2]).nextValue()) : null;
            Reply reply = new Reply();
            System.out.println("-> " + channel + " " + parts[1] + (arguments != null ? " " + arguments : ""));
            dart.callChannel(channel, parts[1], arguments, reply);
            ShadowLooper.idleMainLooper();
            System.out.println("<- " + reply);
            seen = printSent(dart, seen);
        }
    }

    private static int printSent(DartExecutor dart, int from) {
        for (DartExecutor.SentCall call : dart.sentToDart.subList(from, dart.sentToDart.size())) {
            System.out.println("   app -> Dart: " + call.channel + " " + call.method + " " + call.arguments);
        }
        return dart.sentToDart.size();
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
