package security;

import dagger.Module;

/**
 * Модуль экрана настроек безопасности
 */
@Module
public class SecurityModule {
}
