package cn.edu.pellazo.aicfe.goots.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;

/**
 * Pings the entity's host with the system ping (pingCount packets, pingWtime seconds at most) and
 * writes back the address that answered, the average round trip ("12.3ms"), whether it answered,
 * and the raw output.
 */
public class PingUtil {

    private static final Pattern ADDRESS = Pattern.compile("\\(([0-9a-fA-F.:]+)\\)");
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
                Matcher address = ADDRESS.matcher(line);
                if (line.startsWith("PING") && address.find()) {
                    entity.setIp(address.group(1));
                }
                Matcher average = AVERAGE.matcher(line);
                if (average.find()) {
                    entity.setPingTime(average.group(1) + "ms");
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
