// Stand-in for the absent base ASN.1 library (com.welrelix.asn1), written from its callers in this project.
package com.welrelix.asn1;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Names of the OIDs that this project uses, looked up both ways. Unknown ones give null.
 */
public final class OIDLib {

  private static final String[][] NAMES = {
    // attribute types of distinguished names, as LDAP strings write them
    {"2.5.4.3", "CN"}, {"2.5.4.4", "SN"}, {"2.5.4.5", "SERIALNUMBER"}, {"2.5.4.6", "C"},
    {"2.5.4.7", "L"}, {"2.5.4.8", "ST"}, {"2.5.4.9", "STREET"}, {"2.5.4.10", "O"},
    {"2.5.4.11", "OU"}, {"2.5.4.12", "T"}, {"2.5.4.42", "G"}, {"1.2.840.113549.1.9.1", "E"},
    {"1.2.643.3.131.1.1", "INN"}, {"1.2.643.100.1", "OGRN"}, {"1.2.643.100.3", "SNILS"},
    {"1.2.643.100.5", "OGRNIP"},
    // algorithms
    {"1.2.840.113549.1.1.1", "RSA"}, {"1.2.840.113549.1.1.11", "sha256RSA"},
    {"2.16.840.1.101.3.4.2.1", "sha256"}, {"1.2.643.2.2.3", "ГОСТ Р 34.11/34.10-2001"},
    {"1.2.643.2.2.19", "ГОСТ Р 34.10-2001"}, {"1.2.643.2.2.9", "ГОСТ Р 34.11-94"},
    {"1.2.643.7.1.1.1.1", "ГОСТ Р 34.10-2012 256 бит"}, {"1.2.643.7.1.1.1.2", "ГОСТ Р 34.10-2012 512 бит"},
    {"1.2.643.7.1.1.3.2", "ГОСТ Р 34.11/34.10-2012 256 бит"}, {"1.2.643.7.1.1.3.3", "ГОСТ Р 34.11/34.10-2012 512 бит"},
    // certificate and CRL extensions
    {"2.5.29.14", "Идентификатор ключа субъекта"}, {"2.5.29.15", "Использование ключа"},
    {"2.5.29.16", "Период использования закрытого ключа"}, {"2.5.29.19", "Основные ограничения"},
    {"2.5.29.20", "Номер CRL"}, {"2.5.29.21", "Код причины CRL"},
    {"2.5.29.31", "Точки распространения списков отзыва (CRL)"}, {"2.5.29.32", "Политики сертификата"},
    {"2.5.29.35", "Идентификатор ключа центра сертификатов"}, {"2.5.29.37", "Улучшенный ключ"},
    {"1.3.6.1.5.5.7.1.1", "Доступ к информации о центрах сертификации"},
    {"1.3.6.1.4.1.311.21.1", "Версия ЦС"}, {"1.3.6.1.4.1.311.21.7", "Шаблон сертификата"},
    {"1.2.840.113549.1.9.15", "Возможности S/MIME"}, {"1.2.643.100.111", "Средство электронной подписи владельца"},
    {"1.2.643.100.112", "Средства электронной подписи и УЦ издателя"},
    // key purposes and access methods
    {"1.3.6.1.5.5.7.3.1", "Проверка подлинности сервера"}, {"1.3.6.1.5.5.7.3.2", "Проверка подлинности клиента"},
    {"1.3.6.1.5.5.7.3.4", "Защищенная электронная почта"},
    {"1.3.6.1.5.5.7.48.1", "Протокол определения состояния сертификата через сеть (OCSP)"},
    {"1.3.6.1.5.5.7.48.2", "Поставщик центра сертификации"},
  };

  private static final Map<String, String> BY_OID = new HashMap<String, String>();
  private static final Map<String, String> BY_NAME = new HashMap<String, String>();

  static {
    for (String[] entry : NAMES) {
      BY_OID.put(entry[0], entry[1]);
      BY_NAME.put(entry[1].toUpperCase(Locale.ROOT), entry[0]);
    }
  }

  private OIDLib() {
  }

  public static String getOIDName(String oid) {
    return BY_OID.get(oid);
  }

  /** The name is looked up regardless of case. */
  public static String getOIDByName(String name) {
    return BY_NAME.get(name.toUpperCase(Locale.ROOT));
  }
}
