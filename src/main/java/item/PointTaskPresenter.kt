package item

/** A bean task of the gold-bean page: its title and the beans it earns. */
class PointTaskPresenter : DefaultItemPresenter()
