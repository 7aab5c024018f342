/*
 * Stand-in for the laohuangli (almanac) web service that HlFragment calls, which this machine
 * cannot reach; not that service. It answers GET /laohuangli/d?date=Y-M-D with the fields that
 * HlFragment reads, each computed for that day by cn.6tail:lunar. With the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port) the app's URL reaches it as written.
 */
package juhe;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LaohuangliServer {

    /** Starts the stand-in on 127.0.0.1 at the port, or a free one for 0. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/laohuangli/d", exchange -> {
            byte[] body = new byte[0];
            int status = 400;
            for (String param : exchange.getRequestURI().getQuery().split("&")) {
                String[] ymd = param.startsWith("date=") ? param.substring(5).split("-") : null;
                if (ymd != null && ymd.length == 3) {
                    Lunar lunar = Solar.fromYmd(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
                            Integer.parseInt(ymd[2])).getLunar();
                    body = answer(lunar).getBytes(StandardCharsets.UTF_8);
                    status = 200;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(Lunar lunar) {
        return String.format("{\"reason\":\"successed\",\"result\":{\"yinli\":\"%s(%s)年%s月%s\","
                        + "\"wuxing\":\"%s\",\"chongsha\":\"冲%s 煞%s\",\"baiji\":\"%s %s\",\"jishen\":\"%s\","
                        + "\"xiongshen\":\"%s\",\"yi\":\"%s\",\"ji\":\"%s\"},\"error_code\":0}",
                lunar.getYearInGanZhi(), lunar.getYearShengXiao(), lunar.getMonthInChinese(),
                lunar.getDayInChinese(), lunar.getDayNaYin(), lunar.getDayChongDesc(), lunar.getDaySha(),
                lunar.getPengZuGan(), lunar.getPengZuZhi(), String.join(" ", lunar.getDayJiShen()),
                String.join(" ", lunar.getDayXiongSha()), String.join(" ", lunar.getDayYi()),
                String.join(" ", lunar.getDayJi()));
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("laohuangli stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
