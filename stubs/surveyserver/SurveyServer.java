// Stand-in for the survey server that the app calls (verify.php, rotp.php, get_mouza_xml.php and
// surveys_app.php). The real server can't be had here; this one answers from its own data file
// (stubs/survey-data.txt), keeps the OTP it hands out and the reports uploaded to it. Sending the
// OTP by SMS is no part of it: it only logs the OTP it would send.
// Run: java stubs/surveyserver/SurveyServer.java [port] [data file]
package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyServer {
    // username -> username, mobile, name, ulvl, bsl, gsl, bnm, gnm
    final Map<String, String[]> users = new HashMap<>();
    // sl, block, name
    final List<String[]> mouzas = new ArrayList<>();
    final Map<String, String> otps = new HashMap<>();
    // Each uploaded report: its parts by name, the photo under "image"
    public final List<Map<String, byte[]>> reports = new ArrayList<>();
    final SecureRandom random = new SecureRandom();

    public static SurveyServer start(int port, Path data) throws IOException {
        SurveyServer survey = new SurveyServer();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|");
            if (f[0].equals("user")) {
                survey.users.put(f[1], Arrays.copyOfRange(f, 1, f.length));
            } else if (f[0].equals("mouza")) {
                survey.mouzas.add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/survey/verify.php", ex -> reply(ex, survey.verify(query(ex))));
        server.createContext("/ENGINEER/rotp.php", ex -> reply(ex, survey.resendOtp(query(ex))));
        server.createContext("/survey/get_mouza_xml.php", ex -> reply(ex, survey.mouzaXml(query(ex))));
        server.createContext("/survey/surveys_app.php", ex -> reply(ex, survey.upload(ex)));
        server.start();
        return survey;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                Paths.get(args.length > 1 ? args[1] : "stubs/survey-data.txt"));
        System.out.println("Survey server stand-in listening");
    }

    synchronized String verify(Map<String, String> q) {
        String[] user = users.get(q.get("username"));
        if (user == null || !user[1].equals(q.get("mob"))) {
            return "Not Registered";
        }
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(user[0], otp);
        return "Registered#" + user[0] + "#" + user[2] + "#" + user[1] + "#" + String.join("#",
                Arrays.copyOfRange(user, 3, 8)) + "#" + otp;
    }

    // The app sends the username under "mob"
    synchronized String resendOtp(Map<String, String> q) {
        String otp = otps.get(q.get("mob"));
        if (otp == null) {
            return "Not Registered";
        }
        System.out.println("OTP " + otp + " would be sent to " + users.get(q.get("mob"))[1]);
        return "OTP Sent";
    }

    String mouzaXml(Map<String, String> q) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
        for (String[] m : mouzas) {
            if (m[1].equals(q.get("bnm"))) {
                xml.append("<item sl=\"").append(m[0]).append("\" bnm=\"").append(m[1])
                        .append("\" nm=\"").append(m[2].replace("&", "&amp;").replace("\"", "&quot;")
                                .replace("<", "&lt;")).append("\"/>");
            }
        }
        return xml.append("</items>").toString();
    }

    String upload(HttpExchange ex) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        Map<String, byte[]> parts = boundary.find()
                ? parts(ex.getRequestBody().readAllBytes(), "--" + boundary.group(1)) : new HashMap<>();
        if (!parts.containsKey("image") || parts.get("sl") == null || parts.get("sl").length == 0) {
            return "Error: a report needs its image and sl";
        }
        synchronized (this) {
            reports.add(parts);
            return "Data Submitted Successfully. Thank You...#"
                    + new String(parts.get("sl"), StandardCharsets.UTF_8) + "#" + reports.size();
        }
    }

    // Splits a multipart/form-data body into its parts' contents by name
    static Map<String, byte[]> parts(byte[] body, String delimiter) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", pos);
            int next = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            Matcher m = name.matcher(text.substring(pos, headersEnd));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            pos = next + 2;
        }
        return parts;
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
