package app.environment2;

import com.cyrarix.sdk.core.message.AnsRequest;
import com.cyrarix.sdk.core.message.RequestType;

/**
 * The wire name routes incoming requests to the handler; changing it breaks client compatibility.
 */
@RequestType("environment.get-env-info")
public final class EnvironmentInfoRequest implements AnsRequest<EnvironmentInfo> {
}
