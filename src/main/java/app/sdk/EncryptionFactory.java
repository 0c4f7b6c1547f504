package app.sdk;

import lib.sdk.impl.security.Session;
import app.sdk.internal.crypto.PlainEncryptor;
import f.a.b.m.encryption.SessionFactory;

final class EncryptionFactory implements SessionFactory {
  private static SessionFactory factory;

  static {
    try {
      Class<?> clazz = Class.forName(
          "com.cyrarix.sdk.encryption.EncryptionModuleFactory",
          false,
          SessionFactory.class.getClassLoader());
      factory = (SessionFactory) clazz.getConstructor().newInstance();
    } catch (Throwable ignore) {}
  }

  /**
   * A null key always gives a plain encryptor. A non-null key without the module throws.
   */
  @Override public Session createEncryptor(String key) {
    if (factory != null) {
      return key == null ? new PlainEncryptor() : factory.createEncryptor(key);
    }

    if (key != null) {
      throw new RuntimeException(
          "To use encryption you have to add `com.cyrarix:android-sdk-encryption` module to dependencies");
    } else {
      return new PlainEncryptor();
    }
  }
}
