package cn.edu.pellazo.aicfe.goots.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;

/**
 * Pings the entity's host with the system ping (pingCount packets, pingWtime seconds at most) and
 * writes back the average round trip in milliseconds ("12.3"), whether it answered, and the raw
 * output; the host stays as given, so that callers find their row by it.
 */
public class PingUtil {

    private static final Pattern AVERAGE = Pattern.compile("= [0-9.]+/([0-9.]+)/");

    public static PingNetEntity ping(PingNetEntity entity) {
        String command = "ping -c " + entity.getPingCount() + " -w " + entity.getPingWtime() + " " + entity.getIp();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                entity.getResultBuffer().append(line).append('\n');
                Matcher average = AVERAGE.matcher(line);
                if (average.find()) {
                    entity.setPingTime(average.group(1));
                }
            }
            entity.setResult(process.waitFor() == 0);
        } catch (Exception e) {
            entity.getResultBuffer().append(e.getMessage());
            entity.setResult(false);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return entity;
    }
}
