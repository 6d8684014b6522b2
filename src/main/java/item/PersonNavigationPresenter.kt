package item

/** An entry of the person page's navigation row. */
class PersonNavigationPresenter : DefaultItemPresenter()
