package com.valritix.mbcphone.screen.model.docs.auth;

import com.valritix.mbcphone.screen.model.common.IdDeviceType;
import com.valritix.mbcphone.screen.model.docs.BaseAuthDocument;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Запрос в авторизацию
 */
@Root(name = "R", strict = false)
@SuppressWarnings("unused")
public class SendDeviceMacRequest extends BaseAuthDocument {

    @Root(strict = false)
    public static class DeviceInfo {
        @Attribute(name="m")
        public String mac;
        @Attribute(name="d")
        public String id; // ANDROID_ID от девайса
        @Attribute(name="pn")
        public String pn; //имя Пакет приложения с которым работает SDK
        @Attribute(name="apc")
        public String apc; //Код приложения с которым работает SDK
        @Attribute(name="apv")
        public String apv; //Версия Apk файла с которым работает SDK
        @Attribute(name="osv")
        public String osv; //Версия информации по уязвимости
        @Attribute(name="osvk")
        public String osvk; //Ключ информации по уязвимости
        @Attribute(name="i")
        public String ip;
        @Attribute(name="model")
        public String model; //Имя модели устройства.

    }

    /**
     * Field initializers run before this body, so the base fields receive "auth" and "" here.
     */
    public SendDeviceMacRequest() {
        name = name;
        super.documentType = documentType;
        super.context = context;
    }

    /**
     * Required element, created empty so callers fill its attributes before sending.
     */
    @Element(name = "p")
    public DeviceInfo deviceInfo = new DeviceInfo();

    @Attribute(name = "v")
    private String version = "3.0";

    @Attribute(name = "t")
    private String documentType = "auth";

    @Attribute(name = "c")
    private String context = "";

    /**
     * Written as attribute "n". The serialized copy of the name is this value, not
     * BaseDocument.name.
     */
    @Attribute(name = "n")
    public IdDeviceType idType;
}
