package com.zendelix.sdk.logging;

import java.util.Arrays;
import java.util.List;

/** Hands every line to each of its loggers, which apply their own checks. */
public class StackedLogger extends Logger {

    private final List<Logger> loggers;

    public StackedLogger(Logger... loggers) {
        this.loggers = Arrays.asList(loggers);
    }

    public List<Logger> getLoggers() {
        return loggers;
    }

    @Override
    protected void write(int priority, String tag, String message) {
        for (Logger logger : loggers) {
            logger.log(priority, tag, message);
        }
    }
}
