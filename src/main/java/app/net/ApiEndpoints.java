/*
 * Holds the cloud API's paths as string constants, grouped by app validation, OAuth, the open API
 * router, device management and scene/logic control. They are relative, so a request URL must be
 * exactly one of these strings for checks such as DeviceRequest's comparison with pullUrl to treat
 * the request as a pull.
 */
package app.net;

/**
 * The cloud's paths; the transport (sdk.internal.core.net.HttpTransport) puts the chosen server in
 * front of them.
 */
public class ApiEndpoints {
    public static final String validateUrl = "/app/validate";
    public static final String authorizeUrl = "/oauth/authorize";
    public static final String tokenUrl = "/oauth/token";
    public static final String openApiUrl = "/openapi/router";
    public static final String deviceListUrl = "/device/list";
    public static final String editDeviceNameUrl = "/device/rename";
    public static final String unbindDeviceUrl = "/device/unbind";
    public static final String detailUrl = "/device/detail";
    /**
     * DeviceRequest compares a URL to this constant with equals, so only this exact path selects
     * the merging pull handling.
     */
    public static final String pullUrl = "/device/snapshot";
    public static final String controlUrl = "/device/control";
    public static final String sceneListUrl = "/ifttt/scenes";
    public static final String executeSceneUrl = "/ifttt/execute";
    public static final String enableLogicUrl = "/ifttt/logic/enable";
    public static final String disableLogicUrl = "/ifttt/logic/disable";
}
