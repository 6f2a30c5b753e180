/*
 * Fragment-scoped component whose inject fills a NewsPresenterProvider's presenter field.
 */
package com.valritix.mbcphone.screen.news;

import com.valritix.mbcphone.screen.FragmentScoped;

@FragmentScoped
public interface NewsComponent
{
  void inject(NewsPresenterProvider target);
}
