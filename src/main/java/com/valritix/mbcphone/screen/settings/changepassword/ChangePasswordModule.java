package com.valritix.mbcphone.screen.settings.changepassword;

import dagger.Module;

/**
 * Модуль экрана смены пароля
 */
@Module
public class ChangePasswordModule {
}
