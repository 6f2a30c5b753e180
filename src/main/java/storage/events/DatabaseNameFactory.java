/*
 * Dagger factory that supplies the database name. get takes a Context from the provider on each
 * call and passes it to ContextUtils.getDatabaseName.
 */
package storage.events;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseNameFactory implements Factory<String> {
  private final Provider<Context> contextProvider;

  public DatabaseNameFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DatabaseNameFactory create(Provider<Context> contextProvider) {
    return new DatabaseNameFactory(contextProvider);
  }

  public static String provideDatabaseName(Context context) {
    // A null name makes checkNotNull throw a NullPointerException with this message instead of
    // returning null.
    return Preconditions.checkNotNull(
        ContextUtils.getDatabaseName(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideDatabaseName(contextProvider.get());
  }
}
