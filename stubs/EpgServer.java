// Stand-in for the app's server "epg.example": the web service (HTTP, ports 8080 and 80), the
// schedule archive shenkan.zip, the programme images, the map service's geocoder and the UDP chat
// server on port 6001. Data comes from stubs/data; what the app posts is kept in memory.
// A connection that opens with a TLS handshake is served over TLS, with a self-signed key that
// keytool makes as target-tls.p12 (password "stubpass"), which the tests trust.
// Run: java stubs/EpgServer.java [data dir]   (a line typed on the console goes out as server news)

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class EpgServer {
    static List<String[]> channels = new ArrayList<>(); // province, province name, table, name
    static List<String[]> schedule = new ArrayList<>(); // table, time, name
    static List<String[]> places = new ArrayList<>();   // lat, lon, address
    // posted check-ins, comments and scores: key time#name#day#channel -> count or score sum
    static Map<String, Integer> checkins = new ConcurrentHashMap<>(), comments = new ConcurrentHashMap<>(),
            scores = new ConcurrentHashMap<>();
    static List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    static int nextUid = 1000;
    static SSLContext tls;

    static List<String[]> read(Path dir, String name) throws IOException {
        return Files.readAllLines(dir.resolve(name)).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split("#")).collect(Collectors.toList());
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        channels = read(dir, "channels.txt");
        schedule = read(dir, "schedule.txt");
        places = read(dir, "places.txt");
        File keys = new File("target-tls.p12");
        if (!keys.exists())
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "epg", "-dname", "CN=epg.example", "-ext", "san=dns:epg.example,ip:127.0.0.1",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass",
                    "stubpass").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream k = new FileInputStream(keys)) {
            store.load(k, "stubpass".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, "stubpass".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), null, null);
        for (int port : new int[] { 8080, 80 }) {
            ServerSocket http = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(() -> {
                while (true)
                    try {
                        Socket c = http.accept();
                        new Thread(() -> handle(c)).start();
                    } catch (IOException e) {
                    }
            });
            t.setDaemon(true);
            t.start();
        }
        DatagramSocket udp = new DatagramSocket(6001, InetAddress.getByName("127.0.0.1"));
        Map<String, SocketAddress> users = new ConcurrentHashMap<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null;)
                    for (SocketAddress a : users.values())
                        send(udp, line + "#servernews#", a);
            } catch (IOException e) {
            }
        });
        console.setDaemon(true);
        console.start();
        System.out.println("EpgServer ready");
        byte[] buf = new byte[4096];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
            if (msg.startsWith("#Register#")) {
                users.put(msg.substring(10), p.getSocketAddress());
            } else if (msg.startsWith("#heartpackage#")) {
                users.put(msg.substring(14), p.getSocketAddress());
                send(udp, "OKHEART", p.getSocketAddress());
            } else if (msg.startsWith("#ExitTalk#")) {
                users.remove(msg.substring(10));
            } else {
                for (SocketAddress a : users.values())
                    if (!a.equals(p.getSocketAddress()))
                        send(udp, msg, a);
            }
        }
    }

    static void send(DatagramSocket s, String msg, SocketAddress to) throws IOException {
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(b, b.length, to));
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // One request per connection. The JDK's own HTTP server can't be used: the app asks for
    // "//shenkan.zip", which has no path once parsed as a URI.
    static void handle(Socket plain) {
        try {
            int first = plain.getInputStream().read();
            InputStream start = new ByteArrayInputStream(new byte[] { (byte) first });
            if (first == 0x16) {
                Socket secure = tls.getSocketFactory().createSocket(plain, start, true);
                handle(secure, secure.getInputStream());
            } else
                handle(plain, new SequenceInputStream(start, plain.getInputStream()));
        } catch (IOException e) {
        }
    }

    static void handle(Socket socket, InputStream raw) {
        try (socket; InputStream in = new BufferedInputStream(raw);
                OutputStream os = socket.getOutputStream()) {
            String[] request = line(in).split(" ");
            int length = 0;
            for (String h; !(h = line(in)).isEmpty();)
                if (h.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(h.substring(15).trim());
            String target = request[1], query = "";
            if (target.contains("?")) {
                query = target.substring(target.indexOf('?') + 1);
                target = target.substring(0, target.indexOf('?'));
            }
            String path = URLDecoder.decode(target, StandardCharsets.UTF_8).replaceAll("/+", "/");
            Map<String, String> f = form(new String(in.readNBytes(length), StandardCharsets.UTF_8) + "&" + query);
            byte[] out = null;
            String type = "text/xml; charset=utf-8";
            if (path.equals("/shenkan.zip")) {
                out = zip();
                type = "application/zip";
            } else if (path.matches("/(movie|tv)/image\\d+\\.jpg")) {
                out = image(path.hashCode());
                type = "image/jpeg";
            } else if (path.equals("/maps/geo")) {
                out = geocode(f.get("q")).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (path.startsWith("/shenkantv/Service.asmx/")) {
                // the account's token and secret are taken over TLS only
                String text = path.endsWith("/Reister") && !(socket instanceof SSLSocket) ? null
                        : service(path.substring(24), f);
                if (text != null)
                    out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string>" + text.replace("&", "&amp;")
                            .replace("<", "&lt;") + "</string>").getBytes(StandardCharsets.UTF_8);
            }
            String status = out == null ? "404 Not Found" : "200 OK";
            if (out == null)
                out = new byte[0];
            os.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(out);
        } catch (Exception e) {
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n';)
            if (c != '\r')
                b.write(c);
        return b.toString(StandardCharsets.UTF_8);
    }

    static String tilde(List<String> fields) {
        return "~" + fields.stream().map(s -> s + "~").collect(Collectors.joining());
    }

    static String service(String method, Map<String, String> f) {
        List<String> r = new ArrayList<>();
        switch (method) {
        case "GetProvinceList":
            for (String[] c : channels)
                if (!r.contains(c[0])) {
                    r.add(c[0]);
                    r.add(c[1]);
                }
            return tilde(r);
        case "GetProChannelList":
            for (String[] c : channels)
                if (c[0].equals(f.get("proname"))) {
                    r.add(c[2]);
                    r.add(c[3]);
                }
            return tilde(r);
        case "GetAllChanelInfo":
            for (String[] c : channels) {
                r.add(c[2]);
                r.add(c[3]);
                r.add("0");
            }
            return tilde(r);
        case "GetChannelInfo":
            // by start time, then day: PreferActivity stops reading a file at a time that goes back
            for (String[] s : schedule)
                for (int day = 1; day <= 7; day++)
                    if (s[0].equals(f.get("tablename"))) {
                        r.add(s[1]);
                        r.add(s[2]);
                        r.add("" + day);
                    }
            return tilde(r);
        case "Checkin":
            checkins.merge(key(f, "day"), 1, Integer::sum);
            return "OK";
        case "comment":
            comments.merge(key(f, "day"), 1, Integer::sum);
            return "OK";
        case "upload_socre":
            scores.merge(key(f, "currentday"), (int) Float.parseFloat(f.getOrDefault("score", "0")), Integer::sum);
            return "OK";
        case "upload":
            uploads.add(f.get("uid") + "#" + f.get("content"));
            return f.getOrDefault("content", "").isEmpty() ? "ERROR" : "OK";
        case "Reister":
            synchronized (EpgServer.class) {
                return "" + nextUid++;
            }
        case "get_max_socre":
            return top(scores, f);
        case "get_max_comment":
            return top(comments, f);
        case "get_max_checkin":
            return top(checkins, f);
        }
        return null;
    }

    static String key(Map<String, String> f, String day) {
        return f.get("channeltime") + "#" + f.get("proname") + "#" + f.get(day) + "#" + f.get("channelName");
    }

    // "#time#name#day#channel#value#" for the highest values, as the ranking screens read it
    static String top(Map<String, Integer> m, Map<String, String> f) {
        int count = Integer.parseInt(f.getOrDefault("count", "5"));
        return "#" + m.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(count)
                .map(e -> e.getKey() + "#" + e.getValue() + "#").collect(Collectors.joining());
    }

    static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            Map<String, StringBuilder> files = new LinkedHashMap<>();
            for (String[] c : channels) {
                files.computeIfAbsent("ProList.txt", k -> new StringBuilder());
                if (!files.containsKey(c[0] + ".txt"))
                    files.get("ProList.txt").append(c[0]).append('\n').append(c[1]).append('\n');
                files.computeIfAbsent(c[0] + ".txt", k -> new StringBuilder()).append(c[2]).append('\n').append(c[3]).append('\n');
                files.computeIfAbsent("ChannelList.txt", k -> new StringBuilder()).append(c[2]).append('\n').append(c[3]).append("\n0\n");
                String[] week = service("GetChannelInfo", Map.of("tablename", c[2])).split("~");
                StringBuilder sb = files.computeIfAbsent(c[2] + ".txt", k -> new StringBuilder());
                for (int i = 1; i < week.length; i++)
                    sb.append(week[i]).append('\n');
            }
            for (Map.Entry<String, StringBuilder> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue().toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static byte[] image(int seed) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // the address of the nearest known place, in the map service's csv form
    static String geocode(String q) {
        try {
            String[] ll = q.split(",");
            double lat = Double.parseDouble(ll[0]), lon = Double.parseDouble(ll[1]);
            String[] best = null;
            double d = Double.MAX_VALUE;
            for (String[] p : places) {
                double e = Math.pow(lat - Double.parseDouble(p[0]), 2) + Math.pow(lon - Double.parseDouble(p[1]), 2);
                if (e < d) {
                    d = e;
                    best = p;
                }
            }
            return "200,8,\"" + best[2] + "\"";
        } catch (Exception e) {
            return "400,0,\"\"";
        }
    }
}
