/*
 * Empty class; NewsPresenterProvider passes a new instance to newsComponent() each time it injects
 * its presenter.
 */
package com.valritix.mbcphone.screen.news;

public class NewsModule
{
}
