package com.lanrenor.server.logger;

// Tagging/marker interface.

public interface LoggerPlugin {
}
