// Stands in for the app's sticker server, which can't be had here: the JDK's HttpServer on
// 127.0.0.1. GET /stickers answers the sticker catalogue, built from the folders under its root
// (folder name = category id, each file in it a sticker); any other path serves that file
// (sticker images, story templates). Start: java stubs/stickerserver/StickerServer.java [port] [root]
package stickerserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class StickerServer {

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            byte[] body;
            if (path.equals("/stickers")) {
                body = catalogue(root, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String catalogue(File root, String baseUrl) {
        StringBuilder json = new StringBuilder("{\"categoryWiseStickerList\":[");
        File[] categories = root.listFiles(File::isDirectory);
        Arrays.sort(categories);
        for (int i = 0; i < categories.length; i++) {
            String id = categories[i].getName();
            json.append(i > 0 ? "," : "").append("{\"categoryId\":\"").append(id).append("\",\"stickerList\":[");
            File[] stickers = categories[i].listFiles(File::isFile);
            Arrays.sort(stickers);
            for (int j = 0; j < stickers.length; j++) {
                json.append(j > 0 ? "," : "").append("{\"stickerImage\":\"").append(baseUrl).append(id).append('/').append(stickers[j].getName()).append("\"}");
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File root = new File(args.length > 1 ? args[1] : "stubs/stickerserver/files");
        start(port, root);
        System.out.println("Sticker server on http://127.0.0.1:" + port + "/, serving " + root);
    }
}
