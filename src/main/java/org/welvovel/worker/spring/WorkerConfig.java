package org.welvovel.worker.spring;

import javax.validation.constraints.NotNull;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.annotation.Validated;

@Data
@Validated
@Configuration
@ConfigurationProperties(prefix = "welvovel.worker")
public class WorkerConfig {
    private String authorizationHeader;
    /**
     * Bound from welvovel.worker.* properties; a missing value here fails validation at startup.
     */
    @NotNull
    private String apiUri;
}
